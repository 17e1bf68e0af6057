/*
 * Defines the fixed settings for generating a DTO from a form request: an id with its display
 * label and naming parts, the user options shown in the dialog, and the factory that builds the
 * code generator.
 */
package com.selvotec.plugin.request.dto

import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.FormRequestClassOption
import com.selvotec.plugin.generation.models.options.NewMethodNameOption
import com.selvotec.plugin.generation.models.settings.classGeneration.StandardClassCodeGenerationSettings

/**
 * Option keys share the createFormRequestDto prefix, and the action presets the form request class
 * under createFormRequestDto.formRequestClass. Readonly, final and named properties default on,
 * nullable exclusion defaults off, and the method name defaults to getDTO.
 */
val dtoFromRequest = StandardClassCodeGenerationSettings(
    "createFormRequestDto",
    "Create Form Request DTO",
    "DTO",
    "",
    "DTO",
    "",
    options = listOf(
        FormRequestClassOption(),
        NewMethodNameOption(
            "createFormRequestDto.formRequestMethodName",
            "Form Request DTO creation method name",
            "FORM_REQUEST_DTO_METHOD_NAME",
            "getDTO",
            "If FormRequest class is defined, this will be generated method name",
            true
        ),
        CheckboxOption(
            "createFormRequestDto.readonly",
            "Make DTO readonly",
            "DTO_IS_READONLY",
            true
        ),
        CheckboxOption(
            "createFormRequestDto.final",
            "Make DTO Final",
            "DTO_IS_FINAL",
            true
        ),
        CheckboxOption(
            "createFormRequestDto.namedProperties",
            "Use Named Properties",
            "USE_NAMED_PROPERTIES",
            true
        ),
        CheckboxOption(
            "createFormRequestDto.excludeNullable",
            "Exclude nullable fields",
            "EXCLUDE_NULLABLE_FIELDS",
            false
        ),
    ),
    classGeneratorFactory = { generationClassName, generationSettings, settings -> RequestDtoCodeGenerator(generationClassName, generationSettings, settings) }
)
