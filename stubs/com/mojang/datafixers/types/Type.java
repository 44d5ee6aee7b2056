// Stand-in for Mojang's DataFixerUpper Type, as Minecraft 1.21.1 names it.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
