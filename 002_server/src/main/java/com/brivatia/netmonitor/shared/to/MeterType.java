package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * How the values of a check are shown; NM_CHECKS.METER_TYPE keeps its ordinal.
 */
public enum MeterType implements IsSerializable {
	CHART
}
