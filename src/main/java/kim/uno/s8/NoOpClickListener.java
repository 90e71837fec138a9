/*
 * Shared stateless dialog listener that does nothing, used for buttons that should only close the
 * dialog.
 */
package kim.uno.s8;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener
{
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) { }
}
