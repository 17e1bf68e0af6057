// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements;

import java.util.Collection;

public interface PhpClass extends PhpNamedElement {
    String getPresentableFQN();

    Collection<Method> getMethods();

    Method[] getOwnMethods();

    Method findMethodByName(CharSequence name);

    Method findOwnMethodByName(CharSequence name);

    Collection<Field> getFields();

    Field[] getOwnFields();

    Field findFieldByName(CharSequence name, boolean findConstant);

    Field findOwnFieldByName(CharSequence name, boolean findConstant);

    Method getConstructor();

    Method getOwnConstructor();

    Collection<PhpClass> getSuperClasses();

    String getSuperName();

    String getSuperFQN();

    String[] getInterfaceNames();

    PhpClass[] getImplementedInterfaces();

    PhpClass[] getTraits();

    String[] getTraitNames();

    String[] getMixinNames();

    PhpClass[] getMixins();

    Collection<PhpAttribute> getAttributes();

    Collection<PhpAttribute> getAttributes(String fqn);

    boolean isInterface();

    boolean isAbstract();

    boolean isReadonly();

    boolean isTrait();

    boolean isAnonymous();
}
