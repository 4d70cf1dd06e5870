package com.ralrotec.occultae.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Reads a demon's model from {@code assets/occultae/models/demon/<id>.json}: the texture size and
 * a list of bones, each with a name, an optional parent, a pivot relative to that parent, a
 * rotation in degrees and cubes given from the pivot ({@code uv}, {@code from}, {@code size},
 * optional {@code inflate}). Every parent must be listed before its children.
 */
public final class JsonModelLoader {

    private JsonModelLoader() {
    }

    /** The layer built from the demon's bones and cubes. */
    public static LayerDefinition load(String demonId) {
        JsonObject model = read(demonId);
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> parts = new HashMap<>();
        for (JsonElement element : model.getAsJsonArray("bones")) {
            JsonObject bone = element.getAsJsonObject();
            PartDefinition parent = bone.has("parent")
                    ? parts.get(bone.get("parent").getAsString())
                    : mesh.getRoot();
            CubeListBuilder cubes = CubeListBuilder.create();
            if (bone.has("cubes")) {
                for (JsonElement cubeElement : bone.getAsJsonArray("cubes")) {
                    JsonObject cube = cubeElement.getAsJsonObject();
                    float[] uv = floats(cube, "uv");
                    float[] from = floats(cube, "from");
                    float[] size = floats(cube, "size");
                    float inflate = cube.has("inflate") ? cube.get("inflate").getAsFloat() : 0.0F;
                    cubes.texOffs((int) uv[0], (int) uv[1])
                            .addBox(from[0], from[1], from[2], size[0], size[1], size[2], new CubeDeformation(inflate));
                }
            }
            float[] pivot = floats(bone, "pivot");
            float[] rotation = floats(bone, "rotation");
            String name = bone.get("name").getAsString();
            parts.put(name, parent.addOrReplaceChild(name, cubes, PartPose.offsetAndRotation(
                    pivot[0], pivot[1], pivot[2],
                    (float) Math.toRadians(rotation[0]), (float) Math.toRadians(rotation[1]),
                    (float) Math.toRadians(rotation[2]))));
        }
        float[] texture = floats(model, "texture");
        return LayerDefinition.create(mesh, (int) texture[0], (int) texture[1]);
    }

    /** {@code {bone, parent}} per bone in file order; the parent is null for a top-level bone. */
    public static Iterable<String[]> bones(String demonId) {
        List<String[]> bones = new ArrayList<>();
        for (JsonElement element : read(demonId).getAsJsonArray("bones")) {
            JsonObject bone = element.getAsJsonObject();
            bones.add(new String[] {
                    bone.get("name").getAsString(),
                    bone.has("parent") ? bone.get("parent").getAsString() : null });
        }
        return bones;
    }

    private static JsonObject read(String demonId) {
        String path = "/assets/occultae/models/demon/" + demonId + ".json";
        try (InputStream in = JsonModelLoader.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("missing demon model " + path);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("unreadable demon model " + path, e);
        }
    }

    /** The numbers of an array field; a missing field reads as zeros. */
    private static float[] floats(JsonObject object, String field) {
        float[] values = new float[3];
        if (object.has(field)) {
            JsonArray array = object.getAsJsonArray(field);
            for (int i = 0; i < array.size(); i++) {
                values[i] = array.get(i).getAsFloat();
            }
        }
        return values;
    }
}
