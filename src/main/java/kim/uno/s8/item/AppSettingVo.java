/*
 * Holds the AppSettingItem rows as one object; the list starts empty, and the setter rejects null
 * through Kotlin's parameter check.
 */
package kim.uno.s8.item;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public class AppSettingVo
{
    private ArrayList<AppSettingItem> items = new ArrayList<>();

    public final ArrayList<AppSettingItem> getItems()
    {
        return this.items;
    }

    public final void setItems(ArrayList<AppSettingItem> items)
    {
        Intrinsics.checkParameterIsNotNull(items, "<set-?>");
        this.items = items;
    }
}
