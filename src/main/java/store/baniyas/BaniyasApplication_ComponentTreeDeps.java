/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package store.baniyas;

public final class BaniyasApplication_ComponentTreeDeps {
}
