/*
 * Writes a fixed string to a temporary file and checks that FileUtil.getFileMD5 returns all 32
 * lowercase hex digits. This digest starts with 0, so that leading zero must stay in the text.
 */
package com.telmemex.assistant.mobile.market.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void md5OfAFileKeepsItsLeadingZero() throws Exception {
		File f = tmp.newFile("a.apk");
		FileOutputStream out = new FileOutputStream(f);
		out.write("market1".getBytes("UTF-8"));
		out.close();
		assertEquals("020b8d320ca43d6846d7493a0db69d0c", FileUtil.getFileMD5(f.getAbsolutePath()));
	}
}
