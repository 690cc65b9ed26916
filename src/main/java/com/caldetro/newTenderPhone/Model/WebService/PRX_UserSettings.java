/*
 * Serializable settings: integer FontType and UpdatePeriod plus a NotificationAlert boolean.
 */
package com.caldetro.newTenderPhone.Model.WebService;

import java.io.Serializable;

public class PRX_UserSettings implements Serializable {
    public int FontType;
    public boolean NotificationAlert;
    public int UpdatePeriod;
}
