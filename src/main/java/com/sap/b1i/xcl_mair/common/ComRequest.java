/*
 * Marker type for requests, which must be serializable so they can be sent.
 */
package com.sap.b1i.xcl_mair.common;

import java.io.Serializable;

public interface ComRequest extends Serializable {

}
