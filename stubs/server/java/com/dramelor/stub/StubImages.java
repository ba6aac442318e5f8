// Stand-in for the image hosts: a small solid-colour PNG for any image URL.
package com.dramelor.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Images for the stand-in server: a small solid-colour PNG for any image URL, its colour from the path. */
public class StubImages {

	static final int SIZE = 32;

	static final StubServer.Endpoint ENDPOINT = new StubServer.Endpoint() {
		@Override
		public StubReply handle(StubRequest request) throws Exception {
			return StubReply.bytes(200, "image/png", png(SIZE, SIZE, colourOf(request.path)));
		}
	};

	private StubImages() {
	}

	static boolean isImagePath(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png")
				|| p.endsWith(".gif") || p.endsWith(".bmp") || p.endsWith(".webp");
	}

	/** A mid-tone RGB colour that differs from path to path. */
	static int colourOf(String path) {
		int h = path.hashCode();
		int r = 64 + ((h >>> 16) & 0x7f);
		int g = 64 + ((h >>> 8) & 0x7f);
		int b = 64 + (h & 0x7f);
		return (r << 16) | (g << 8) | b;
	}

	/** An 8-bit RGB PNG of width x height in one colour. */
	static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < height; y++) {
			z.write(0); // filter: none
			for (int x = 0; x < width; x++) {
				z.write(rgb >> 16);
				z.write(rgb >> 8);
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(width);
		d.writeInt(height);
		d.write(new byte[] { 8, 2, 0, 0, 0 }); // depth 8, RGB, deflate, no filter, no interlace
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
