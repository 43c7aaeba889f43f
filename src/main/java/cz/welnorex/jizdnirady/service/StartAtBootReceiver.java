package cz.welnorex.jizdnirady.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.welnorex.jizdnirady.common.AppRoot;

public class StartAtBootReceiver extends BroadcastReceiver {
  /**
   * Fetched once when the receiver is constructed, before onReceive runs.
   */
  public AppRoot app = AppRoot.getInstance();

  /**
   * Any broadcast delivered here calls onBoot; the intent's action is not checked.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    // Hand the boot event to the app's service controller
    app.getServiceController().onBoot();
  }
}
