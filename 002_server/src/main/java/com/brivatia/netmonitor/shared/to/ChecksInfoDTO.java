package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks of hosts (all of them, or one page) and how many the hosts have in all.
 */
public class ChecksInfoDTO implements IsSerializable {
	private List<CheckTO> checks = new ArrayList<>();
	private int totalCount;

	public ChecksInfoDTO() {
	}

	public List<CheckTO> getChecks() {
		return checks;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
