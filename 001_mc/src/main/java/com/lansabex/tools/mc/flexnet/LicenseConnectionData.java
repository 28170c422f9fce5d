package com.lansabex.tools.mc.flexnet;

import com.macrovision.flexlm.ConnectionDataAdapter;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.Heartbeat;

public class LicenseConnectionData extends ConnectionDataAdapter
{
  /*
   * (non-Javadoc)
   * @see com.macrovision.flexlm.ConnectionData#initHeartbeat(com.macrovision.flexlm.Heartbeat)
   */
  @Override
  public void initHeartbeat(Heartbeat hbt) throws FlexlmException
  {
    int hbInterval = hbt.getMinimumHeartbeatInterval();
    hbt.setHeartbeatInterval(hbInterval);
    hbt.setRetryInterval(hbInterval);
    hbt.addHeartbeatListener(new LostLicenseListener());
  }
}
