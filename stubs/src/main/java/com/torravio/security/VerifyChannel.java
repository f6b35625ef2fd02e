// Stand-in for the host's channel check: the request's own channel.
package com.torravio.security;

import com.torravio.dto.management.Detail;

public class VerifyChannel {

	public static String getRealChannel(Detail detail) {
		return detail.getChannel();
	}
}
