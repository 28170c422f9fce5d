// Stand-in for com.macrovision.flexlm.FlexlmConstants of the proprietary FlexLM Java client
// (flexlm.jar, no public artifact). The project implements it but uses none of its constants.
package com.macrovision.flexlm;

public interface FlexlmConstants {
}
