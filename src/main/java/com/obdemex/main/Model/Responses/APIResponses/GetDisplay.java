/*
 * Response model for fetching one display, where the payload wraps a single DisplayItem under the
 * field display.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.DisplayItem;

import java.io.Serializable;

public class GetDisplay {
    public class GetDisplayResponse extends BaseResponse<DisplayDataFields> {
    }

    public class DisplayDataFields implements Serializable {
        private static final long serialVersionUID = -450723817692157420L;
        public DisplayItem display;
    }

}
