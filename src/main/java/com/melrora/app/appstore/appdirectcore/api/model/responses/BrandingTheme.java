/*
 * Describes a partner's visual branding: colour strings, icon references held both as uuids and as
 * nested Icon records, and creation and update timestamps. Every field is public and unchecked, so
 * object fields may be null.
 */
package com.melrora.app.appstore.appdirectcore.api.model.responses;

public class BrandingTheme {

    public Icon aboutIcon;
    public Icon backgroundIcon;
    public Icon loginIcon;
    public Icon navBarIcon;
    public String aboutIconUuid;
    public String actionColor;
    public String aboutAppName;
    public String backgroundColor;
    public String backgroundIconUuid;
    public String createdAt;
    /**
     * Kept as an int rather than a boolean, and its numeric values are not checked here.
     */
    public int lightUI;
    public String loginIconUuid;
    public String name;
    public String navBarBackgroundColor;
    public String navBarIconUuid;
    public String navBarTintColor;
    public String navBarTitleColor;
    public String partner;
    public String profilePlaceHolderIcon;
    public String profilePlaceholderIconUuid;
    public String tabBarTintColor;
    public String updatedAt;

    /**
     * Non-static inner class describing one stored image file, with its location, name, mime type,
     * size and owner fields.
     */
    public class Icon{
        public String bucket;
        public String createdAt;
        public String filename;
        public String folder;
        public String meta;
        public String mimetype;
        public String partner;
        public int size;
        public String updatedAt;
        public String url;
        public String userUuid;
        public String uuid;
    }


}
