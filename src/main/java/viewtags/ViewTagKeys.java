package viewtags;

public abstract class ViewTagKeys {
    /**
     * View tag key under which the host may give a view its element id (package byte 0x7f, as
     * View.setTag(int, Object) requires).
     */
    public static int elementIdKey = 0x7fff0001;
}
