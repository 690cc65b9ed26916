/*
 * Serializable error report holding version, platform, UUID and message strings.
 */
package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;

public class PRX_SendErrorModel implements Serializable {
    public String Version;
    public String Platform;
    public String UUID;
    public String Message;
}
