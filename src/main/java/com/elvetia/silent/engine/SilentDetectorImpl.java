/*
 * Forwards every SilentDetector call to static FOSSilentEngine methods, so all instances share one
 * native engine; params are used only by init.
 */
package com.elvetia.silent.engine;

import java.util.List;
import java.util.Map;

public class SilentDetectorImpl implements SilentDetector {

	private Map<String, Object> params;

	public SilentDetectorImpl(Map<String, Object> params) {
		this.params = params;
	}

	@Override
	public int setFacePercent(float min, float max) {
		return FOSSilentEngine.applyFacePercent(min, max);
	}

	@Override
	public int detect(int size, int width, byte[] data, int rotation,
					  FaceInfo faceInfo) {

		return FOSSilentEngine.imageDetect(size, width, data, rotation, faceInfo);
	}

	@Override
	public String init() {
		return FOSSilentEngine.initEngine(params);
	}

	@Override
	public List<Image> collectImages(int size, long warningFlag) {
		return FOSSilentEngine.collectImages(size, warningFlag);
	}

	@Override
	public int release() {
		// The engine is shared, so releasing through one instance affects every instance.
		return FOSSilentEngine.releaseDetector();
	}
}
