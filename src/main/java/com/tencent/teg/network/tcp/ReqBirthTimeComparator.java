/*
 * Orders requests by ascending reqBirthTime, so the earlier-born request sorts first and equal
 * times compare as 0; the owner field takes no part in the comparison.
 */
package com.tencent.teg.network.tcp;

import com.tencent.teg.network.request.Request;

import java.util.Comparator;

/**
 * To compare two requests by reqBirthTime.
 */
final class ReqBirthTimeComparator implements Comparator<Request<?>> {

	final TcpRequestQueue owner;

	ReqBirthTimeComparator(TcpRequestQueue owner) {
		this.owner = owner;
	}

	@Override
	public final int compare(Request<?> left, Request<?> right) {
		// Earlier reqBirthTime comes first.
		return left.getReqBirthTime() < right.getReqBirthTime() ? -1 : left.getReqBirthTime() > right.getReqBirthTime() ? 1 : 0;
	}
}
