/*
 * Serializable request body carrying a single activation code string.
 */
package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;

public class PostActivation implements Serializable {
    public String code;
}
