/*
 * Adjusts the Spring-managed Jackson builder so that each ObjectMapper it produces shares one JSON
 * policy. Problem responses carry no stack traces. Null fields are left out. java.time values use
 * the formatters in Constants, and uploaded files serialize as metadata only. Both nested
 * serializers are registered from customize.
 */
package th.co.valsano.nhso.smartcard.secureagent.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.deser.InstantDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.InstantSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalTimeSerializer;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.web.multipart.MultipartFile;
import org.zalando.problem.ProblemModule;
import org.zalando.problem.validation.ConstraintViolationProblemModule;

/**
 * Spring Boot applies customize to the auto-configured builder, so every mapper built from it
 * carries these settings.
 */
@Configuration
@Primary
public class JacksonConfig implements Jackson2ObjectMapperBuilderCustomizer {
    @Override
    public void customize(Jackson2ObjectMapperBuilder jacksonObjectMapperBuilder) {
        // Turning off default view inclusion means that, under a @JsonView, properties without
        // their own view annotation are excluded. Per-type serializers and deserializers
        // registered here replace the JavaTimeModule defaults for those types.
        jacksonObjectMapperBuilder.defaultViewInclusion(false)
            .modules(new ProblemModule().withStackTraces(false))
            .modules(new ConstraintViolationProblemModule())
            .modules(new JavaTimeModule())
            .modules(new Jdk8Module())
            .serializationInclusion(JsonInclude.Include.NON_NULL)
            .deserializerByType(LocalDate.class, new LocalDateDeserializer(Constants.ISO_DATE_OPTIONAL_TIME))
            .deserializerByType(LocalDateTime.class, new LocalDateTimeDeserializer(Constants.ISO_DATE_OPTIONAL_TIME))
            .deserializerByType(LocalTime.class, new LocalTimeDeserializer(DateTimeFormatter.ISO_LOCAL_TIME))
            .deserializerByType(Instant.class, InstantDeserializer.INSTANT)
            .serializerByType(LocalDate.class, new LocalDateSerializer(DateTimeFormatter.ISO_LOCAL_DATE))
            .serializerByType(LocalDateTime.class, new LocalDateTimeSerializer(Constants.ISO_DATE_OPTIONAL_TIME))
            .serializerByType(LocalTime.class, new LocalTimeSerializer(DateTimeFormatter.ISO_LOCAL_TIME))
            .serializerByType(Instant.class, new CustomInstantSerializer())
            .serializerByType(MultipartFile.class, new MultipartSerializer(MultipartFile.class))
            .featuresToDisable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    }

    /**
     * Writes a small object holding the upload's name, original filename, content type and size in
     * bytes. It never writes the file content, so the payload size does not grow with the upload.
     */
    static public class MultipartSerializer extends StdSerializer<MultipartFile> {

        public MultipartSerializer(Class<MultipartFile> t) {
            super(t);
        }

        @Override
        public void serialize(MultipartFile value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
            jgen.writeStartObject();
            jgen.writeStringField("name",value.getName());
            jgen.writeStringField("originalFilename",value.getOriginalFilename());
            jgen.writeStringField("contentTyp",value.getContentType());
            jgen.writeNumberField("size",value.getSize());
            jgen.writeEndObject();
        }
    }
    /**
     * An Instant has no zone of its own, so the formatter gets a fixed +07:00 offset through
     * withZone. Without a zone, formatting an Instant with a field-based pattern throws.
     */
    public class CustomInstantSerializer extends InstantSerializer{
        public CustomInstantSerializer() {
            super(InstantSerializer.INSTANCE, true, Constants.ISO_DATE_OPTIONAL_TIME.withZone(ZoneOffset.of("+7")));
        }
    }
}
