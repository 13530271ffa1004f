// Stand-in for com.umeng.socialize.shareboard.SnsPlatform (Umeng share SDK, not served): the
// share board entry that was picked.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
