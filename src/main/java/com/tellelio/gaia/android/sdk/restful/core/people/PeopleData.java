package com.tellelio.gaia.android.sdk.restful.core.people;

/**
 * The people answer: {"entry":{"id":..., "nickname":...}}.
 */
public class PeopleData {

	private Entry entry;

	public static class Entry {
		private String id;
		private String nickname;
	}
}
