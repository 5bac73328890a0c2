/*
 * Three loading states: idle, loading, and failed and waiting for a reload.
 */
package com.obdemex.main.Model;

public enum LoadingStatusEnum {
    IDLE,
    LOADING,
    FAILED_NOW_RELOAD
}
