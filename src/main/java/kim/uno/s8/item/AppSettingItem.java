/*
 * Mutable holder for one app's settings row: its label, package, an on/off flag, notification
 * flags and several color ints, exposed through plain getters and setters. It reports view type 0
 * to the RecyclerItem list code. init resets every option except name, package and enable to the
 * field defaults, so a row can return to its starting state without being rebuilt.
 */
package kim.uno.s8.item;

public class AppSettingItem implements RecyclerItem
{
    private String  name;
    private String  packageName;
    private boolean enable;
    /**
     * These defaults must match the values init writes, or a freshly built item and a reset one
     * would differ.
     */
    private boolean enable_notification              = true;
    private boolean enable_notification_prevent      = true;
    private boolean enable_color1                    = true;
    /**
     * Colors are plain ints defaulting to 0, and no setter checks their range.
     */
    private int     color1                           = 0;
    private boolean enable_color2                    = false;
    private int     color2                           = 0;
    private int     box_color                        = 0;
    private int     message_color                    = 0;

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPackageName()
    {
        return this.packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public boolean getEnable()
    {
        return this.enable;
    }

    public void setEnable(boolean enable)
    {
        this.enable = enable;
    }

    public boolean getEnable_notification()
    {
        return this.enable_notification;
    }

    public void setEnable_notification(boolean enable_notification)
    {
        this.enable_notification = enable_notification;
    }

    public boolean getEnable_notification_prevent()
    {
        return this.enable_notification_prevent;
    }

    public void setEnable_notification_prevent(boolean enable_notification_prevent)
    {
        this.enable_notification_prevent = enable_notification_prevent;
    }

    public boolean getEnable_color1()
    {
        return this.enable_color1;
    }

    public void setEnable_color1(boolean enable_color1)
    {
        this.enable_color1 = enable_color1;
    }

    public int getColor1()
    {
        return this.color1;
    }

    public void setColor1(int color1)
    {
        this.color1 = color1;
    }

    public boolean getEnable_color2()
    {
        return this.enable_color2;
    }

    public void setEnable_color2(boolean enable_color2)
    {
        this.enable_color2 = enable_color2;
    }

    public int getColor2()
    {
        return this.color2;
    }

    public void setColor2(int color2)
    {
        this.color2 = color2;
    }

    public int getBox_color()
    {
        return this.box_color;
    }

    public void setBox_color(int box_color)
    {
        this.box_color = box_color;
    }

    public int getMessage_color()
    {
        return this.message_color;
    }

    public void setMessage_color(int message_color)
    {
        this.message_color = message_color;
    }

    @Override
    public int getViewType()
    {
        // Every instance returns 0, so all rows of this class share one view type.
        return 0;
    }

    public final void init()
    {
        // Leaves name, packageName and enable untouched; only the eight notification and color
        // options revert.
        this.setEnable_notification(true);
        this.setEnable_notification_prevent(true);
        this.setEnable_color1(true);
        this.setColor1(0);
        this.setEnable_color2(false);
        this.setColor2(0);
        this.setBox_color(0);
        this.setMessage_color(0);
    }
}
