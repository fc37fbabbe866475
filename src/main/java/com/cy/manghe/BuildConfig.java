package com.cy.manghe;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cy.manghe";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.8";
  public static final String AUTH_SECRET = "l3LiqCsiPlte8haVTGdPRqXr2L9dELhxTNd2ie61HuVIE4QcwONmFU23Yn8tu9nsDta6FEGWclm1P+Ppnqea/tC1Qu1uJReSnzMDN/aJEY9ZNLvbX+BdOtV+XeWjbrmqh82EP89PYFypN08M7pVm6miJTUtbPBVKWAoNhy5kHUm83wR3rIXT9HLvcy+iv//A6Qv143lwIzabCGMu2xiVhXYbbxTFebGOsuJhyYLkgedBLeFayC0dj2m3EyK8UnRgsGstl0MCFZCfqigg+S3Tkm1GygDF9dGLqwl1XNAXWV3ffIkpCFTqsf==";
}
