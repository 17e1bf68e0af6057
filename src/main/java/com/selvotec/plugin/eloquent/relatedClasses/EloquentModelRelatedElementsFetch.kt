package com.selvotec.plugin.eloquent.relatedClasses

import com.selvotec.plugin.common.cache.PsiElementCache

private val cache = PsiElementCache<Map<String, List<String>>>("selvotec.cached.provider_eloquent_observers")
