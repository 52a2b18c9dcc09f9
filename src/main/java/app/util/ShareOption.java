/*
 * Immutable holder for one share-dialog row: the constructor sets the icon resource id, label and
 * share type once, and the getters only return them.
 */
package app.util;

/**
 * One row of the share dialog: an icon, a label and the share type given to AppUtils.shareAppVia.
 */
public class ShareOption {

    private final int iconRes;
    private final String label;
    private final int type;

    public ShareOption(int iconRes, String label, int type) {
        this.iconRes = iconRes;
        this.label = label;
        this.type = type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }
}
