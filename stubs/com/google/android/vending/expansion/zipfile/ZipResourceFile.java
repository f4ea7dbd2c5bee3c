/*
 * A stand-in for the expansion-file zip reader of the Play downloader library, which this project
 * does not ship. It reads a real zip file.
 */
package com.google.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An OBB zip whose stored (uncompressed) entries can be read through a file descriptor.
 */
public class ZipResourceFile {
	private final File file;
	private final ZipFile zip;

	public ZipResourceFile(String zipFileName) throws IOException {
		file = new File(zipFileName);
		zip = new ZipFile(file);
	}

	/**
	 * A descriptor over the entry's bytes inside the zip file; null for a missing or compressed
	 * entry.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException {
		ZipEntry entry = zip.getEntry(assetPath);
		if (entry == null || entry.getMethod() != ZipEntry.STORED)
			return null;
		return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
				dataOffset(assetPath), entry.getSize());
	}

	/**
	 * Walks the local headers from the start of the file to the named entry's and returns where
	 * its data begins.
	 */
	private long dataOffset(String name) throws IOException {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			long position = 0;
			while (true) {
				in.seek(position + 6);
				int flags = readShort(in);
				in.seek(position + 26);
				byte[] entryName = new byte[readShort(in)];
				int extraLength = readShort(in);
				in.readFully(entryName);
				long data = position + 30 + entryName.length + extraLength;
				String found = new String(entryName, StandardCharsets.UTF_8);
				if (found.equals(name))
					return data;
				position = data + zip.getEntry(found).getCompressedSize();
				// Bit 3: sizes follow the data in a descriptor, with or without its signature.
				if ((flags & 8) != 0) {
					in.seek(position);
					position += Integer.reverseBytes(in.readInt()) == 0x08074b50 ? 16 : 12;
				}
			}
		}
	}

	private static int readShort(RandomAccessFile in) throws IOException {
		return Short.reverseBytes(in.readShort()) & 0xffff;
	}
}
