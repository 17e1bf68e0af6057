/*
 * Maps an Fqn to the query builder class name that EloquentSpecificClasses returns for it, turned
 * back into an Fqn by toFqn.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.eloquent.EloquentSpecificClasses

internal object QueryBuilderFqnResolver : (Fqn) -> Fqn {
    override fun invoke(fqn: Fqn): Fqn {
        return EloquentSpecificClasses.getQueryBuilderFqn(fqn).toFqn()
    }
}
