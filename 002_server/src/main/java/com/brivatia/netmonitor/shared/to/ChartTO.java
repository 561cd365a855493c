package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one check's chart; sumDate is the total of the values (the downtime in seconds for
 * downtime charts).
 */
public class ChartTO implements IsSerializable {
	private int check_id;
	private List<ValueStateTO> values = new ArrayList<>();
	private long sumDate;

	public ChartTO() {
	}

	public ChartTO(int check_id) {
		this.check_id = check_id;
	}

	public int getCheck_id() {
		return check_id;
	}

	public List<ValueStateTO> getValues() {
		return values;
	}

	public long getSumDate() {
		return sumDate;
	}

	public void setSumDate(long sumDate) {
		this.sumDate = sumDate;
	}
}
