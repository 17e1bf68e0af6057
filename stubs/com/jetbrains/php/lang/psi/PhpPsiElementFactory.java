// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;

/**
 * Every method here returns null and builds nothing, unlike PhpStorm's factory, which creates the
 * requested PSI elements for the project.
 */
public class PhpPsiElementFactory {
    public static PsiElement createPhpPsiFromText(Project project, TokenSet types, String text) {
        return null;
    }

    public static <T extends PsiElement> T createFromText(Project project, Class<T> aClass, String text) {
        return null;
    }

    public static PsiElement createNewLine(Project project) {
        return null;
    }

    public static PsiElement createWhiteSpace(Project project) {
        return null;
    }

    public static PsiElement createComma(Project project) {
        return null;
    }

    public static PsiElement createArrow(Project project) {
        return null;
    }

    public static Method createMethod(Project project, String text) {
        return null;
    }

    public static MethodReference createMethodReference(Project project, String text) {
        return null;
    }

    public static ClassReference createClassReference(Project project, String fqn) {
        return null;
    }

    public static PhpPsiElement createAttributesList(Project project, String text) {
        return null;
    }

    public static StringLiteralExpression createStringLiteralExpression(Project project, String contents, boolean singleQuote) {
        return null;
    }

    public static Parameter createComplexParameter(Project project, String text) {
        return null;
    }

    public static ParameterList createParameterList(Project project, String text) {
        return null;
    }

    public static FieldReference createFieldReferenceUsingThis(Project project, String name) {
        return null;
    }

    public static Variable createVariable(Project project, String name, boolean withDollar) {
        return null;
    }

    public static PhpModifierList createModifierList(Project project, PhpModifier modifier) {
        return null;
    }

    public static PhpClassFieldsList createClassField(Project project, PhpModifier modifier, String name, String initializer, String type) {
        return null;
    }
}
