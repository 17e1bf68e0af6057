/*
 * Maps Laravel factory method names to the kind of result they produce. getType uses the keys to
 * detect factory calls and writes the value's name into the deferred signature, which complete
 * parses back with FactoryCount.valueOf, so renaming the enum constants breaks these signatures.
 */
package com.selvotec.plugin.eloquent

internal val factoryCalls = mapOf(
    "create" to FactoryCount.Both, // ModelFactory::create, ModelFactory::new()->create
    "make" to FactoryCount.Both, // ModelFactory::make, ModelFactory::new()->make
    "createOne" to FactoryCount.One, // ModelFactory::createOne
    "createMany" to FactoryCount.Many, // ModelFactory::createMany
    "makeMany" to FactoryCount.Many, // ModelFactory::makeMany
    "makeOne" to FactoryCount.One, // ModelFactory::makeOne
    "newModel" to FactoryCount.One, // ModelFactory::newModel
    "createQuietly" to FactoryCount.Both, // ModelFactory::createQuietly
    "forceCreateQuietly" to FactoryCount.Both, // ModelFactory::forceCreateQuietly
    "createOneQuietly" to FactoryCount.One, // ModelFactory::createOneQuietly
    "createManyQuietly" to FactoryCount.Many, // ModelFactory::createManyQuietly
)
