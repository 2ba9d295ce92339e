/*
 * Order category entry that carries only the shared reference attributes.
 */
package core.rk7.models.xml;

import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class Rk7OrderCategory extends Rk7RefBase {}
