/*
 * One eagerly created instance with public, unsynchronized fields. Each time PlayVideoByJsActivity
 * opens, it overwrites all three fields, so they always hold the last opened video.
 */
package org.obmetor.app.Singleton;

/**
 * Values handed back from a played video to the list that opened it.
 */
public class PublicType {
	private static final PublicType publicType = new PublicType();

	public int TweetIsZan;
	public String TweetZan;
	public String TweetComm;

	private PublicType() {
	}

	public static PublicType getPublicType() {
		return publicType;
	}
}
