package analytics.core;

/**
 * 接入方使用的 SDK 来源（原生或跨平台封装）
 */
public enum SdkSource {
    NATIVE, UNITY, FLUTTER, REACT_NATIVE
}
