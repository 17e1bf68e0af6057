package com.selvotec.plugin.common.psi.method.completions
