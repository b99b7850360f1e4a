/*
 * Holds an asset file name with its version; the no-argument constructor sets version -1.
 */
package com.valbetro.moregame;

final class VersionInfo
{
	public VersionInfo(String file, int ver)
	{
		fileName = file;
		version = ver;
	}

	public VersionInfo()
	{
		version = -1;
	}

	public String fileName;
	public int version;
	public String ownerId;

}
