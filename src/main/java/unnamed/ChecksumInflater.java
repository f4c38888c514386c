/*
 * Inflates through the base class unless verifyChecksum is set; then it sets up a chunk decoder on
 * the sink with a checksum handler instead.
 */
package unnamed;

import java.util.zip.CRC32;
import java.util.zip.Inflater;

/**
 * Inflates deflate with optional checksum verification.
 */
public final class ChecksumInflater extends BaseInflater {

	public boolean verifyChecksum;

	public CRC32 checksum;

	@Override
	public final void inflate(OutputSink sink, RequestContext context) {
		if (verifyChecksum) {
			ChunkDecoder decoder = new ChunkDecoder(sink);
			ChecksumChunkHandler handler = new ChecksumChunkHandler(this, sink, decoder);
			decoder.addChunk(10, handler);
			// Returning here skips super.inflate, so the context argument is not used on the
			// checksum path.
			return;
		}

		super.inflate(sink, context);
	}

	public ChecksumInflater(Inflater inflater) {
		super(inflater);
	}

}
