package com.selvotec.plugin.request.fields

import com.selvotec.plugin.request.Request

internal val typicalRequestClasses = setOf(
    Request.illuminateHttpRequestClassFqn,
    "\\Request",
    "\\Illuminate\\Support\\Facades\\Request"
)
