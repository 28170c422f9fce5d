// Stand-in for com.macrovision.flexlm.HeartbeatEvent of the proprietary FlexLM Java client
// (flexlm.jar, no public artifact); the project reads nothing from it.
package com.macrovision.flexlm;

public class HeartbeatEvent {
}
