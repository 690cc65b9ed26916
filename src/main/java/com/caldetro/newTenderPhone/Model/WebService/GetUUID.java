package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;

/**
 * UUID reply: Result is the id the server gives this install.
 */
public class GetUUID implements Serializable {
    /**
     * Result is kept as the text the server sent; it is not parsed into java.util.UUID.
     */
    public String Result;
}
