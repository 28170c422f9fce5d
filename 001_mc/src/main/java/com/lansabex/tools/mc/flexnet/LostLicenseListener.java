package com.lansabex.tools.mc.flexnet;

import com.macrovision.flexlm.HeartbeatEvent;
import com.macrovision.flexlm.HeartbeatListener;
import com.lansabex.tools.mc.logger.Logger;

public class LostLicenseListener implements HeartbeatListener
{
  Logger logger = Logger.getLogger();

  @Override
  public void reconnectAttempted(HeartbeatEvent e)
  {
    logger.info("License reconnect attempted");
  }

  @Override
  public void reconnectFailed(HeartbeatEvent e)
  {
    logger.error("License reconnect failed");
    throw new Error("License reconnect failed");
  }

  @Override
  public void reconnectSucceeded(HeartbeatEvent e)
  {
    logger.info("License reconnect succeeded");
  }

}
