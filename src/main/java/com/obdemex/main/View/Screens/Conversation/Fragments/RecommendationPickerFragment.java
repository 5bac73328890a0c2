/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.obdemex.main.View.Screens.Conversation.Fragments;

public class RecommendationPickerFragment {
}
