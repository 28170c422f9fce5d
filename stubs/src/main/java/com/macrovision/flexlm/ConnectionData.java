// Stand-in for com.macrovision.flexlm.ConnectionData of the proprietary FlexLM Java client
// (flexlm.jar, no public artifact): sets up the heartbeat of a granted licence.
package com.macrovision.flexlm;

public interface ConnectionData {
    void initHeartbeat(Heartbeat hbt) throws FlexlmException;
}
