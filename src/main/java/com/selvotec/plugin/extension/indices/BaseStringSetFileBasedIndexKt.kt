package com.selvotec.plugin.extension.indices
