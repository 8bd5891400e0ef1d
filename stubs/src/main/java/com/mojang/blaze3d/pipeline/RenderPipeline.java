// Stand-in for Blaze3D's RenderPipeline (see README): only its name; nothing is rendered here.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
