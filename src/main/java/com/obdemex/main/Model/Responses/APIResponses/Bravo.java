/*
 * Response model for a bravo action, whose payload carries a single integer field, leftBravos, and
 * nothing else.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;

public class Bravo {
    public class BravoResponse extends BaseResponse<BravoResponseFields> {
    }

    public class BravoResponseFields implements Serializable {
        private static final long serialVersionUID = 7377786487299404131L;
        public int leftBravos;
    }

}
