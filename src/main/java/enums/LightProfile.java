package enums;

/**
 * Sun exposure, stored by name. FarmUtils.parseSunExposure indexes values(), so keep this order.
 */
public enum LightProfile {
    DEFAULT, FULL_SUN, FULL_TO_PARTIAL_SUN, PARTIAL_SUN, PARTIAL_SHADE, FULL_SHADE
}
