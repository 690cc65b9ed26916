/*
 * Serializable record holding an ID and a Title as public mutable strings.
 */
package ir.elrora.BaseModule.helper;

import java.io.Serializable;

public class Simple_Response implements Serializable {
    public String ID;
    public String Title;
}
