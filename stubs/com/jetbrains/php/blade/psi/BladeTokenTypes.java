// Stand-in for the host (PhpStorm's Blade plug-in): only what the plug-in uses.
package com.jetbrains.php.blade.psi;

public interface BladeTokenTypes {
    BladeDirectiveElementType COMPONENT_DIRECTIVE = new BladeDirectiveElementType("@component");
    BladeDirectiveElementType COMPONENT_FIRST_DIRECTIVE = new BladeDirectiveElementType("@componentFirst");
    BladeDirectiveElementType CUSTOM_DIRECTIVE = new BladeDirectiveElementType("CUSTOM_DIRECTIVE");
    BladeDirectiveElementType EACH_DIRECTIVE = new BladeDirectiveElementType("@each");
    BladeDirectiveElementType EXTENDS_DIRECTIVE = new BladeDirectiveElementType("@extends");
    BladeDirectiveElementType EXTENDS_FIRST_DIRECTIVE = new BladeDirectiveElementType("@extendsFirst");
    BladeDirectiveElementType FRAGMENT_DIRECTIVE = new BladeDirectiveElementType("@fragment");
    BladeDirectiveElementType INCLUDE_DIRECTIVE = new BladeDirectiveElementType("@include");
    BladeDirectiveElementType INCLUDE_FIRST_DIRECTIVE = new BladeDirectiveElementType("@includeFirst");
    BladeDirectiveElementType INCLUDE_IF_DIRECTIVE = new BladeDirectiveElementType("@includeIf");
    BladeDirectiveElementType INCLUDE_UNLESS_DIRECTIVE = new BladeDirectiveElementType("@includeUnless");
    BladeDirectiveElementType INCLUDE_WHEN_DIRECTIVE = new BladeDirectiveElementType("@includeWhen");
    BladeDirectiveElementType SECTION_DIRECTIVE = new BladeDirectiveElementType("@section");
    BladeDirectiveElementType STACK_DIRECTIVE = new BladeDirectiveElementType("@stack");
    BladeDirectiveElementType YIELD_DIRECTIVE = new BladeDirectiveElementType("@yield");
}
