package org.cytevio.util;

import java.util.ArrayList;
import java.util.List;

import org.cytevio.ConnectionConstants;

/**
 * The handshake steps that a com protocol version sends, in order.
 */
public enum ComProtocol
{
	INSTANCE;

	public List<Integer> getStates(int comProtocolVersion)
	{
		// Version 3 and above share the V3 list; anything lower, zero and negatives included, gets
		// V2.
		String steps = comProtocolVersion >= 3 ? ConnectionConstants.V3 : ConnectionConstants.V2;
		List<Integer> states = new ArrayList<Integer>();
		for (String step : steps.split(","))
			states.add(Integer.valueOf(step.trim()));
		return states;
	}
}
