// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.find.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;

public abstract class FindUsagesHandler {
    public boolean processElementUsages(PsiElement element, Processor<? super UsageInfo> processor, FindUsagesOptions options) {
        return true;
    }
}
