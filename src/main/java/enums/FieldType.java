package enums;

/**
 * Kind of growing space, stored by name. FarmUtils.parseSpaceType indexes values(), so keep this
 * order.
 */
public enum FieldType {
    DEFAULT, FIELD, GREENHOUSE, SPEEDLING, GROW_TENT
}
