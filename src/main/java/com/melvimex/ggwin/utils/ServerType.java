/*
 * Server kinds, each with a label string; fromLabel maps a label back to its constant.
 */
package com.melvimex.ggwin.utils;

public enum ServerType {
    WIN("KRWIN"),
    PC2C("PC2C");


    public String label;

    ServerType(String _label) {
        label = _label;
    }

    /**
     * Any unknown label falls back to WIN, while a null label throws NullPointerException from the
     * string switch.
     */
    public static ServerType fromLabel(String label)
    {
        switch(label)
        {
            case "KRWIN":
                return WIN;
            case "PC2C":
                return PC2C;
        }
        return WIN;
    }
}
