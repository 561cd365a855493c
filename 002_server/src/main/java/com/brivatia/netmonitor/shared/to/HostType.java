package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Host types; the ordinal is the type id stored in NM_HOSTS.HOST_TYPES_TYPE_ID.
 */
public enum HostType implements IsSerializable {
	Computer, Video
}
