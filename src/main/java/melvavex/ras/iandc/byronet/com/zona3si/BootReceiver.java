/*
 * Starts NotificacionService whenever this receiver gets a broadcast. It reads nothing from the
 * intent, so any action it is registered for triggers the start.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, NotificacionService.class);
        context.startService(serviceIntent);

    }



}
